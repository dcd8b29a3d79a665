/*
 * Wraps a list of Category entries that starts empty, not null.
 */
package com.evlevan.shoutibao.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryList{
	public List<Category> data = new ArrayList<>();
}
