/*
 * An empty class with no members, state or behavior.
 */
package com.alrebex.tools;

public class Marker {

}
