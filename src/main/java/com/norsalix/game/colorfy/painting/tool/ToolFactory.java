/*
 * Creates a tool by reflection through the class's no-argument constructor, printing the stack
 * trace and returning null if that fails.
 */
package com.norsalix.game.colorfy.painting.tool;

public class ToolFactory {
    public static <T extends PaintTool> T createTool(Class<T> clazz) {
        T tool = null;
        try {
            tool = (T) (Class.forName(clazz.getName()).newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tool;
    }
}
