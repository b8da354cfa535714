/*
 * Fills launch, width and height from the child nodes of a parsed XML head, where each child's
 * name holds text of the form option=value. Width, height and the engine are static, so one copy
 * is shared by every instance.
 */
package com.lanvetor;

public class AppDef {
	String launch;
	static int width, height;
	static UiEngine uiEngine;
	
	public void initProperty(XMLHandler.Node head) {
		int n = head.subList.size();
		for (int i = 0; i < n; i++) {

			String text = head.subList.get(i).name;
			int j = text.indexOf('=');
			if (j > 0) {
				String option = text.substring(0, j).trim();
				String value = text.substring(j + 1).replace("\"", " ")
						.trim();
				
				if (option.equals("launch")){
					if (value.length() > 0) {
						// The quotes are already spaced out and trimmed, so launch="/main.xml"
						// becomes "/main.xml", and this step drops its first character to give
						// "main.xml".
						value = value.substring(1);
					}
					launch = value;
				}
				else if (option.equals("width")) {
					// A value that is not a number throws NumberFormatException to the caller.
					width = Integer.valueOf(value);
				} else if (option.equals("height")) {
					height = Integer.valueOf(value);
				}
			}
		}
	}

}
