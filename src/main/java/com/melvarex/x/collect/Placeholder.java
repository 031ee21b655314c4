/*
 * Package-private empty class with no members or behavior.
 */
package com.melvarex.x.collect;

@SuppressWarnings("all")
class Placeholder {
}
