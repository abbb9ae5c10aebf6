/*
 * An id paired with its text content.
 */
package com.brivivel.fenhong.microshop.Model;

public class Scope {
    public String scope_id;
    public String scope_content;
}
