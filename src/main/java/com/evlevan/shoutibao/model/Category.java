package com.evlevan.shoutibao.model;

/**
 * Sample keys are lowercase id and name, and type has no field.
 */
public class Category {
	/**
	 * 分类
	 * "id":1, "name":"版本1","type":1
	 */
	
	public int ID = 0;
	public String Name = "";
	
}
