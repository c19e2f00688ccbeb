/*
 * Lets different bill records be handled alike through a creation time kept as a string.
 */
package com.sybeto.rclib.model;

public interface IBill{
    String getCreateTime();
}
