package com.rennozo.saveandnavigate.lib.entity;

import java.io.Serializable;

/**
 * Base of the stored entities. Serializable, because entities travel in Intent extras; the id
 * stays null until the entity is read from the database.
 */
public abstract class AbstractEntity implements Serializable {

	private static final long serialVersionUID = 2319873407541162271L;

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
