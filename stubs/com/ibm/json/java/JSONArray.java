/*
 * Stand-in of the JSON library's array type, which can't be had here. It hands its work on to
 * json-simple: a list whose toString() is JSON text, and whose clone() keeps the class.
 */
package com.ibm.json.java;

public class JSONArray extends org.json.simple.JSONArray {
	private static final long serialVersionUID = 1L;
}
