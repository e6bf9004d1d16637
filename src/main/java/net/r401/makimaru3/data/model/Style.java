/*
 * Holds a title and two lines of text, each starting as an empty string.
 */
package net.r401.makimaru3.data.model;

public class Style {
	public String title = "";
	public String line1 = "";
	public String line2 = "";

	Style() {
	}
}
