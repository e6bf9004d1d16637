/*
 * Holds one eagerly created instance with no state, reached through getInstance.
 */
package net.r401.makimaru3.service;

class Lock {
    private static Lock instance = new Lock();
    private Lock() {
    }
    public static Lock getInstance() {
        return instance;
    }
}
