/*
 * Standalone program that prints "aa" to standard output.
 */
package com.cytaren.app.model.util.junit;

public class test {

public static void main(String[] args) {
	System.out.println("aa");
}



}
