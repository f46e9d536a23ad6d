// Stand-in for the logger's log level under its obfuscated name (not served here): how much it logs.
package com.a.a;

public enum a_2 {
    FULL
}
