// Stand-in for the device maker's pull offset listener (com.meizu.ptrpullrefreshlayout.a.b): a(offset) on each move.
package com.meizu.ptrpullrefreshlayout.a;

public interface b {
    void a(int offset);
}
