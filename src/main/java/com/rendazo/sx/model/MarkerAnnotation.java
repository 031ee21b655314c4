/*
 * Declares a package-private annotation with no elements and default retention.
 */
package com.rendazo.sx.model;

@interface MarkerAnnotation {
}
