/*
 * Reports a device model and an error text to a remote endpoint as a form-encoded HTTP POST, run
 * off the UI thread through AsyncTask. The constructor stores both strings, and doInBackground
 * passes them to SegnalaErrore. Any caught failure cancels the task and prints its stack trace,
 * and the task returns nothing.
 */
package it.melvalin.watsy;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;

public class Errorservice extends AsyncTask<Void, Void, Void> {

	
	String model,error;
	
	public Errorservice(String model,String error) {
		this.model=model;
		this.error=error;
	}

	protected Void doInBackground(Void... params) {

		try
		{
			SegnalaErrore(model,error);
		}
		catch(org.apache.http.conn.ConnectTimeoutException e)
		{
			// Calling cancel(true) from inside doInBackground makes AsyncTask run onCancelled
			// instead of onPostExecute. Each catch below does the same.
			this.cancel(true);
			e.printStackTrace();
		}
		catch(java.net.SocketTimeoutException e)
		{
			this.cancel(true);
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			this.cancel(true);
			e.printStackTrace();
			
		}	
		catch (JSONException e)
		{
			this.cancel(true);
			e.printStackTrace();
		}
		
		return null;

	}


	public void SegnalaErrore(String model,String error)
			throws IOException, org.apache.http.conn.ConnectTimeoutException,
			java.net.SocketTimeoutException, JSONException {
		HttpClient client = new DefaultHttpClient();
		// Only the connect timeout is set here, to 10000 ms (10 seconds). A new client is built
		// for every report.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

		
		HttpPost post = new HttpPost("http://errors.vendor.example/droid/droiderror.php");
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("model", model));
		postParameters.add(new BasicNameValuePair("error", error));
					
		post.setEntity(new UrlEncodedFormEntity(postParameters));
		client.execute(post);
	}

}
