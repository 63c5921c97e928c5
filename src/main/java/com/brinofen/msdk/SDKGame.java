/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.brinofen.msdk;

public class SDKGame {
}
