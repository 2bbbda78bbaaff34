/*
 * Builds and prints a call tree from sampled stack traces. Each sample becomes one chain of nodes
 * from the outermost frame inward. merge folds that chain into an existing tree by method name and
 * counts hits, and dump prints the tree with single-child chains outside appPackage collapsed. For
 * the simplified output, propagateCategories pushes each node's package category up to its
 * ancestors, then pruneChildren drops rare branches and cuts subtrees that never reach
 * first-category code. Both steps change the tree, so a full dump must be taken before them.
 */
package com.norsalix.game.colorfy.framework.utils.stackmonitor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class StackTraceNode {
    protected String frame;
    private String treeLabel = "0";
    private int depth;
    public ArrayList<StackTraceNode> children;
    private StackTraceNode parent;
    private boolean pruned = false;
    private boolean collapsed = false;
    private String methodName;
    int hitCount = 1;
    StackMonitorManager.StackCategory category = StackMonitorManager.StackCategory.undefine;
    public StackMonitorManager.StackCategory resolvedCategory = StackMonitorManager.StackCategory.undefine;

    /**
     * pos indexes elements in getStackTrace order, where higher indexes are outer frames. The
     * recursion adds one child per frame down to index 0, which becomes the leaf with null
     * children.
     */
    StackTraceNode(StackTraceElement[] elements, int pos, int depth) {
        this.frame = elements[pos].toString();
        // Strips the source position in parentheses so that merging ignores line numbers, e.g.
        // "a.B.c(B.java:12)" becomes "a.B.c".
        methodName = frame.replaceAll("\\(.*\\)", "");
        this.depth = depth;
        categorize();
        if (pos > 0) {
            children = new ArrayList<>();
            StackTraceNode child = new StackTraceNode(elements, pos - 1, depth + 1);
            child.parent = this;
            children.add(child);
        }
    }

    private void categorize() {
        // Lists are checked in index order and the loop stops at the first list with a matching
        // prefix, so a first-category match wins over a second-category one.
        for (int i = 0; i < StackMonitorManager.packageFilters.size(); i++) {
            List<String> filter = StackMonitorManager.packageFilters.get(i);
            StackMonitorManager.StackCategory category = StackMonitorManager.StackCategory.undefine;
            switch (i) {
                case 0:
                    category = StackMonitorManager.StackCategory.first;
                    break;
                case 1:
                    category = StackMonitorManager.StackCategory.second;
                    break;
                default:
                    break;
            }

            for (String pkg : filter) {
                if (this.frame.startsWith(pkg)) {
                    this.category = category;
                    break;
                }
            }

            if (this.category != StackMonitorManager.StackCategory.undefine) {
                return;
            }
        }
    }

    /**
     * Returns false when method names differ, so the caller can try the next sibling. newNode is a
     * fresh chain with at most one child. E.g. with children [A, B] and an incoming chain
     * root→B→C, A.merge(B) fails and B.merge(B) succeeds, then recursion continues with C. If no
     * sibling matches, the incoming chain is attached as a new child.
     */
    boolean merge(StackTraceNode newNode) {
        if (methodName.equals(newNode.methodName)) {
            hitCount++;
            if (newNode.children != null && newNode.children.size() != 0) {
                if (children == null) {
                    children = new ArrayList<>();
                }
                int matchIndex = 0;
                for (; matchIndex < children.size(); matchIndex++) {
                    boolean merged = children.get(matchIndex).merge(newNode.children.get(0));
                    if (merged) {
                        break;
                    }
                }
                if (matchIndex == children.size()) {
                    StackTraceNode node = newNode.children.get(0);
                    node.parent = this;
                    children.add(node);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The part of this node's label before the first dot is replaced with depth+1; on a branch
     * each child also gets a ".i" suffix. E.g. root "0" at depth 0 with two children gives "1.0"
     * and "1.1". Then "1.0" at depth 1 yields "2.0", which a single child inherits.
     */
    void assignLabels() {
        if (children == null || children.size() <= 0) {
            return;
        }
        StringBuilder builder = new StringBuilder(treeLabel);
        int end = builder.indexOf(".");
        end = end == -1 ? builder.length() : end;
        String label = Integer.toString(depth + 1);
        builder.replace(0, end, label);
        if (children.size() > 1) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).treeLabel = builder.toString() + "." + i;
            }
        } else {
            children.get(0).treeLabel = builder.toString();
        }
        for (int i = 0; i < children.size(); i++) {
            children.get(i).assignLabels();
        }
    }

    public StringBuilder dump(StringBuilder builder) {
        dumpNode(builder, 0);
        return builder;
    }

    private void dumpNode(StringBuilder builder, int depth) {
        // When collapse skips ahead, the descendant is printed at this node's depth, so the
        // skipped frames add no indentation.
        StackTraceNode node = collapse(this);
        if (node != this) {
            node.dumpNode(builder, depth);
        } else {
            builder.append(formatLine(depth));
            int nextDepth = depth + 1;
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).dumpNode(builder, nextDepth);
                }
            }
        }
    }

    /**
     * Gives "-frame    hits" at depth 0, " |-frame    hits" at depth 1 and " | |-frame    hits" at
     * depth 2.
     */
    private String formatLine(int depth) {
        String label = "-" + frame + "    " + hitCount;
        StringBuilder builder = new StringBuilder();
        if (depth > 0) {
            builder.append(" ");
        }
        for (int i = 1; i < depth; i++) {
            builder.append("| ");
        }
        if (depth != 0) {
            label = builder.toString() + "|" + label;
        }
        label += "\n";
        return label;
    }

    /**
     * Walks down single-child chains and stops at a leaf, at a frame containing appPackage, or at
     * a node with zero or several children.
     */
    public static StackTraceNode collapse(StackTraceNode node) {
        if (node.children == null) {
            return node;
        }
        if (node.frame.contains(StackMonitorManager.appPackage)) {
            return node;
        }
        if (node.children.size() == 1) {
            return collapse(node.children.get(0));
        }
        return node;
    }

    /**
     * Runs post-order. Children are handled first, then collapsed is set as a visited flag and the
     * method calls itself again on the same node, which now takes the first branch and sends the
     * node's own category upward. Only ancestors' resolvedCategory is written, so that field
     * reflects a node's descendants, not its own frame.
     */
    public static void propagateCategories(StackTraceNode node) {
        if (node.children == null || node.children.size() == 0 || node.collapsed) {
            if (node.category != StackMonitorManager.StackCategory.undefine) {
                propagateUp(node, node.category);
            }
        } else {
            for (int i = 0; i < node.children.size(); i++) {
                propagateCategories(node.children.get(i));
            }
            node.collapsed = true;
            propagateCategories(node);
        }
    }

    private static void propagateUp(StackTraceNode node, StackMonitorManager.StackCategory category) {
        if (node.parent == null) return;

        // first is final and stops the climb, because its ancestors were updated when it was set.
        // second is replaced only by first, and undefine takes whatever arrives.
        switch (node.parent.resolvedCategory) {
            case undefine:
                node.parent.resolvedCategory = category;
                break;
            case first:
                return;
            case second:
                if (category == StackMonitorManager.StackCategory.second) {
                    return;
                } else {
                    node.parent.resolvedCategory = category;
                    break;
                }
            default:
                node.parent.resolvedCategory = StackMonitorManager.StackCategory.undefine;
                break;
        }

        propagateUp(node.parent, category);
    }

    public void pruneChildren() {
        if (children == null || children.size() == 0) {
            return;
        }
        Iterator<StackTraceNode> iterator = children.iterator();
        while (iterator.hasNext()) {
            StackTraceNode child = iterator.next();
            // Branches seen in only one sample are removed. Below the root's direct children, a
            // child whose subtree resolved to anything but first keeps its own frame but loses its
            // descendants.
            if (child.hitCount == 1) {
                iterator.remove();
            } else if (parent != null && !isFirstCategory(child) && child.children != null && child.children.size() > 0) {
                child.children.clear();
                child.pruned = true;
            }
        }
        for (StackTraceNode child : children) {
            child.pruneChildren();
        }
    }

    private boolean isFirstCategory(StackTraceNode node) {
        boolean res = false;
        if (node.resolvedCategory == StackMonitorManager.StackCategory.first) {
            res = true;
        }
        return res;
    }

    /**
     * Appends a separator with the current time to the caller's builder, then appends the text to
     * the file in the platform default charset. An IOException is printed and otherwise ignored.
     */
    public static void writeToFile(StringBuilder trace, String trace_filePath) {
        try {
            trace.append("==================");
            trace.append(Calendar.getInstance().getTime().toString());
            trace.append("==================\n\n\n\n");
            try (FileOutputStream fos = new FileOutputStream(trace_filePath, true)) {
                fos.write(trace.toString().getBytes());
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
