package com.rennozo.saveandnavigate.lib.entity;

import java.util.Date;

/**
 * A saved position. Coordinates are kept as the text they were given in; the numeric getters
 * parse that text and return null while it is missing.
 */
public class LocationInfo extends AbstractEntity {

	private static final long serialVersionUID = -3497320548617744413L;

	private String latitude;
	private String longitude;
	private String name;
	private Date creationDate;
	private Float accuracy;
	private boolean favorite;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public Double getLatitudeNumValue() {
		return latitude == null ? null : Double.valueOf(latitude);
	}

	public Double getLongitudeNumValue() {
		return longitude == null ? null : Double.valueOf(longitude);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Two copies of the same stored row are equal, so a location read anew from the database is
	 * found in a list read earlier.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LocationInfo that = (LocationInfo) o;

		if (favorite != that.favorite) return false;
		if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) return false;
		if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null) return false;
		if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (creationDate != null ? !creationDate.equals(that.creationDate) : that.creationDate != null)
			return false;
		return accuracy != null ? accuracy.equals(that.accuracy) : that.accuracy == null;
	}

	@Override
	public int hashCode() {
		int result = getId() != null ? getId().hashCode() : 0;
		result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
		result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (creationDate != null ? creationDate.hashCode() : 0);
		result = 31 * result + (accuracy != null ? accuracy.hashCode() : 0);
		result = 31 * result + (favorite ? 1 : 0);
		return result;
	}

	/**
	 * Name and coordinates, as written into the sightseeing request mail.
	 */
	@Override
	public String toString() {
		return name + " (" + latitude + ", " + longitude + ")";
	}
}
