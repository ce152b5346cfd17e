package com.ixlerex.dateoperate;

public class JsonOperate {
	public static String strToJsonUnit(int id,String answer){
		String unit="";
		unit="{n:"+id+",a:"+answer+"}";
		return unit;
	}
}
