/*
 * Empty package-private class with no fields or methods.
 */
package com.baidu.map.mecp.location.store;

class StoreStub
{
}
