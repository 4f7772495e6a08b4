/*
 * Holds one bonus history record and exposes it to the kSOAP serializer as a SoapObject whose
 * namespace and name are both empty. Besides plain getters and setters, it overrides the indexed
 * property methods so the serializer reads fields by position. getPropertyCount bounds the index,
 * getPropertyInfo names and types each slot, and getProperty and setProperty read or write it. The
 * three switches share one index order, which must stay aligned with each other and with the count
 * of 7.
 */
package it.melvalin.webservice.model;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public final class StoricoBonus extends SoapObject {

	/**
	 * Every field is a reference type, so any may be null; getProperty then returns null for that
	 * slot.
	 */
	private BigDecimal creditoVoce;

	private BigDecimal creditoWatson;
	private Calendar dataErogazione;
	private String note;
	private String origine;

	private Long id;
	private Long idUser;

	public StoricoBonus() {
		super("", "");
	}

	public void setCreditoVoce(final BigDecimal value) {
		this.creditoVoce = value;
	}

	public BigDecimal getCreditoVoce() {
		return this.creditoVoce;
	}

	public void setCreditoWatson(final BigDecimal value) {
		this.creditoWatson = value;
	}

	public BigDecimal getCreditoWatson() {
		return this.creditoWatson;
	}

	public void setDataErogazione(final Calendar value) {
		this.dataErogazione = value;
	}

	public Calendar getDataErogazione() {
		return this.dataErogazione;
	}

	public void setId(final Long value) {
		this.id = value;
	}

	public Long getId() {
		return this.id;
	}

	public void setIdUser(final Long value) {
		this.idUser = value;
	}

	public Long getIdUser() {
		return this.idUser;
	}

	public void setNote(final String value) {
		this.note = value;
	}

	public String getNote() {
		return this.note;
	}

	public void setOrigine(final String value) {
		this.origine = value;
	}

	public String getOrigine() {
		return this.origine;
	}

	@Override
	public int getPropertyCount() {
		return 7;
	}

	@Override
	public Object getProperty(final int index) {
		Object value = null;
		// Slots 0 to 6 follow the property names in alphabetical order, not the field declaration
		// order, so id is slot 3; any other index yields null.
		switch (index) {
		case 0:
			value = (this.creditoVoce);
			break;
		case 1:
			value = (this.creditoWatson);
			break;
		case 2:
			value = (this.dataErogazione);
			break;
		case 3:
			value = (this.id);
			break;
		case 4:
			value = (this.idUser);
			break;
		case 5:
			value = (this.note);
			break;
		case 6:
			value = (this.origine);
			break;
		default:
			break;
		}
		return value;

	}

	@Override
	public void setProperty(final int index, final Object value) {
		// Each cast throws ClassCastException if the value's runtime type differs from the type
		// getPropertyInfo declares for that slot, for example an Integer at slot 3 where a Long is
		// expected; indices outside 0 to 6 are ignored.
		switch (index) {
		case 0:
			this.creditoVoce = ((BigDecimal) value);
			break;
		case 1:
			this.creditoWatson = ((BigDecimal) value);
			break;
		case 2:
			this.dataErogazione = ((Calendar) value);
			break;
		case 3:
			this.id = ((Long) value);
			break;
		case 4:
			this.idUser = ((Long) value);
			break;
		case 5:
			this.note = ((String) value);
			break;
		case 6:
			this.origine = ((String) value);
			break;
		default:
			break;
		}
	}

	@Override
	public void getPropertyInfo(final int index, final Hashtable table,
			final PropertyInfo info) {
		// An index outside 0 to 6 leaves info untouched, so its name and type stay whatever the
		// caller set.
		switch (index) {
		case 0:
			info.name = ("creditoVoce");
			info.type = (BigDecimal.class);
			break;
		case 1:
			info.name = ("creditoWatson");
			info.type = (BigDecimal.class);
			break;
		case 2:
			info.name = ("dataErogazione");
			info.type = (Calendar.class);
			break;
		case 3:
			info.name = ("id");
			info.type = (Long.class);
			break;
		case 4:
			info.name = ("idUser");
			info.type = (Long.class);
			break;
		case 5:
			info.name = ("note");
			info.type = (String.class);
			break;
		case 6:
			info.name = ("origine");
			info.type = (String.class);
			break;
		default:
			break;
		}
	}
}
