/*
 * A mail node type that declares no members beyond those it inherits from Parent.
 */
package com.ixravan.bean;

public class Mail extends Parent {
}
