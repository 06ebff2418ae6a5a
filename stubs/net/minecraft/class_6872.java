// Stand-in for Minecraft's RandomSpreadStructurePlacement (class_6872): one start per spacing-sized region.
package net.minecraft;

public class class_6872 extends class_6874 {
    private final int spacing;
    private final int separation;
    private final boolean triangular;

    public class_6872(int spacing, int separation, boolean triangular, int salt) {
        super(salt);
        this.spacing = spacing;
        this.separation = separation;
        this.triangular = triangular;
    }

    @Override
    public String toString() {
        return "RandomSpread[spacing=" + spacing + ", separation=" + separation + ", triangular=" + triangular + ", salt=" + salt + "]";
    }
}
