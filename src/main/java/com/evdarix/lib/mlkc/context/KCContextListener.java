package com.evdarix.lib.mlkc.context;

/**
 * What listens to a {@link KCContext}: each operation's ContextListener extends it, and the
 * context tells its listeners that implement the operation's one.
 */
public interface KCContextListener {
}
