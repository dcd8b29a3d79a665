/*
 * Base class for database entities that holds a private int id field.
 */
package com.evlevan.shoutibao.entities;

/**
 * 实体基类，主键id（自增）
 */
public class EntityBase {
	private int id;
}
