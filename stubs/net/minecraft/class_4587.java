// Stand-in for Minecraft's MatrixStack (class_4587), in two dimensions: the GUI transform with push and pop.
package net.minecraft;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new AffineTransform());
    }

    public void method_22903() {
        stack.push(new AffineTransform(stack.peek()));
    }

    public void method_22909() {
        if (stack.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    /** Depth (z) only orders layers, which draw in call order here. */
    public void method_46416(float x, float y, float z) {
        stack.peek().translate(x, y);
    }

    public void method_22905(float x, float y, float z) {
        stack.peek().scale(x, y);
    }

    /** Rotation about the screen's z axis (Minecraft takes a quaternion). */
    public void rotateDegrees(float degrees) {
        stack.peek().rotate(Math.toRadians(degrees));
    }

    public AffineTransform transform() {
        return new AffineTransform(stack.peek());
    }
}
