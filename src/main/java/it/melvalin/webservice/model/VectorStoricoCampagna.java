/*
 * A plain Vector of StoricoCampagna elements with only a no-argument constructor.
 */
package it.melvalin.webservice.model;

import java.util.Vector;

/**
 * The campaigns returned by getStoricoCampagna, in reply order.
 */
public class VectorStoricoCampagna extends Vector<StoricoCampagna> {

	private static final long serialVersionUID = 1L;

	public VectorStoricoCampagna() {
	}
}
