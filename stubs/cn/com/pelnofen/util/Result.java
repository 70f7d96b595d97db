/*
 * Stand-in for the ID card reader SDK's result (the reader is a device): the error code of a
 * read, 0 on success, and what was read.
 */
package cn.com.pelnofen.util;

public class Result {
    public int error;
    public Object data;
}
