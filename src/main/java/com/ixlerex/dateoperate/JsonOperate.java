/*
 * Formats one answer entry as an unquoted JSON-like unit.
 */
package com.ixlerex.dateoperate;

public class JsonOperate {
	public static String strToJsonUnit(int id,String answer){
		// For example, id 3 and answer AB give {n:3,a:AB}; neither keys nor values are quoted.
		return "{n:"+id+",a:"+answer+"}";
	}
}
