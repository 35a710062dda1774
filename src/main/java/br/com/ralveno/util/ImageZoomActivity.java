/*
 * Empty class with no members or behaviour.
 */
package br.com.ralveno.util;

public class ImageZoomActivity {
}
