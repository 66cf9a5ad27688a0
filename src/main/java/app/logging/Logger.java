package app.logging;

import android.util.SparseBooleanArray;

import com.github.tony19.timber.loggly.LogglyTree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plants log trees and dispatches log calls to them.
 */
public final class Logger {

    /** Set a tag on every planted tree that accepts tags. */
    public static Tree tag(String tag) {
        final int numTrees = loggableTrees.size();
        for (int i = 0; i < numTrees; i++) {
            LogglyTree tree = (LogglyTree) trees.get(loggableTrees.keyAt(i));
            tree.tag(tag);
        }
        return forest;
    }

    /** Planted trees. */
    public static final List<Tree> trees = new CopyOnWriteArrayList<>();
    /** Positions in {@link #trees} of the trees that accept tags. */
    public static final SparseBooleanArray loggableTrees = new SparseBooleanArray();

    public static void plant(Tree tree) {
        if (tree == null) {
            throw new NullPointerException("tree == null");
        }
        if (tree == forest) {
            throw new IllegalArgumentException("Cannot plant Timber into itself.");
        }
        if (tree instanceof DebugTree) loggableTrees.append(trees.size(), true);
        trees.add(tree);
    }

    /** A tree that passes every call on to all planted trees. */
    public static final Tree forest = new Tree() {
        @Override public void logMessage(String message, Object... args) {
            List<Tree> copy = trees;
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0, count = copy.size(); i < count; i++) {
                copy.get(i).logMessage(message, args);
            }
        }

        @Override public void logThrowable(Throwable throwable, String message, Object... args) {
            List<Tree> copy = trees;
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0, count = copy.size(); i < count; i++) {
                copy.get(i).logThrowable(throwable, message, args);
            }
        }
    };

    /** A {@code Tree} directs log calls to an output. Trees that implement
     * {@linkplain DebugTree DebugTree} also accept tags. */
    public interface Tree {
        void logMessage(String message, Object... args);
        void logThrowable(Throwable throwable, String message, Object... args);
    }

    public abstract static class BaseTree implements Tree {}
    public interface DebugTree extends Tree {}
}
