/*
 * Empty abstract base type for the ads package; it declares no members.
 */
package org.evbevex.ads;

public abstract class AdBase {
}
