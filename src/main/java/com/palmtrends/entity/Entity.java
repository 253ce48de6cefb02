package com.palmtrends.entity;

import java.io.Serializable;

/**
 * Base of the records passed between screens (in Intents) and stored in the tables.
 */
public class Entity implements Serializable {
	private static final long serialVersionUID = 1L;
}
