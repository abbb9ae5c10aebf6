/*
 * Declares an empty class with no fields, methods or superclass besides Object.
 */
package com.brivivel.fenhong.microshop.View.guide;

public class FinActivity {
}
