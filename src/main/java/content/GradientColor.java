package content;

/** Colour stops of a gradient: colors[i] sits at positions[i], positions ascending. */
public final class GradientColor {
    public final float[] positions;
    public final int[] colors;

    public GradientColor(float[] positions, int[] colors) {
        this.positions = positions;
        this.colors = colors;
    }

    /**
     * The same gradient with stops at the given positions: each colour is blended from the two
     * stops around its position, and positions outside the stops take the nearest end colour.
     */
    public GradientColor withPositions(float[] newPositions) {
        int[] newColors = new int[newPositions.length];
        for (int i = 0; i < newPositions.length; i++) {
            newColors[i] = colorAt(newPositions[i]);
        }
        return new GradientColor(newPositions, newColors);
    }

    private int colorAt(float position) {
        if (position <= positions[0]) {
            return colors[0];
        }
        for (int i = 1; i < positions.length; i++) {
            if (position <= positions[i]) {
                float fraction = (position - positions[i - 1]) / (positions[i] - positions[i - 1]);
                return blend(colors[i - 1], colors[i], fraction);
            }
        }
        return colors[colors.length - 1];
    }

    private static int blend(int from, int to, float fraction) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int start = (from >>> shift) & 0xFF;
            int end = (to >>> shift) & 0xFF;
            result |= Math.round(start + (end - start) * fraction) << shift;
        }
        return result;
    }
}
