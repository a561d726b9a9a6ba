/*
 * Declares an empty public class with no fields or methods.
 */
package com.dortaren.model;

public class URL {

}
