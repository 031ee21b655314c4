/*
 * Empty package-private class with no fields or methods.
 */
package com.baidu.map.mecp.device.provider;

class ProviderStub
{
}
