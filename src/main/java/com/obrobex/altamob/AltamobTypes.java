/*
 * Alias constants naming the two ad formats that this SDK's adapters provide.
 */
package com.obrobex.altamob;

/**
 * Mediation types of AdRequestItem: the adapter class names AdListLoader matches.
 */
public class AltamobTypes {
    public static final String NATIVE = AltamobSdk.cardClassName;
    public static final String BANNER = AltamobSdk.bannerClassName;
}
