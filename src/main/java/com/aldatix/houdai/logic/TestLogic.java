/*
 * Declares one method that takes no arguments and returns a string.
 */
package com.aldatix.houdai.logic;

public interface TestLogic {

    public String Test();

}
