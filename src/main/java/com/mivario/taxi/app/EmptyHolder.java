/*
 * An empty package-private class with no members.
 */
package com.mivario.taxi.app;

class EmptyHolder {}
