/*
 * A record node type that declares no members beyond those it inherits from Parent.
 */
package com.ixravan.bean;

public class Record extends Parent {
}
