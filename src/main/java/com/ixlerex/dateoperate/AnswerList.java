/*
 * Declares an empty class with no fields or methods.
 */
package com.ixlerex.dateoperate;

public class AnswerList {
}
