package com.example.xf.negativeonescreen.pro.model;

/**
 * Plain holder of text and box style values. Strings start null, booleans false and numbers 0.
 * Nothing is parsed or checked, so the colour, shadow and font strings are kept exactly as given.
 * alpha is 0.0, not 1.0, until set.
 */
public class StyleItem {
    private boolean enabled;
    private String title;
    private String fontFamily;
    private String fontWeight;
    private String background;
    private String borderColor;
    private String textShadow;
    private String hintText;
    private boolean bold;
    private boolean italic;
    private boolean underlined;
    private int radius;
    private int padding;
    private int margin;
    private float alpha;
    private float lineSpacing;
    private float letterSpacing;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setTextShadow(String textShadow) {
        this.textShadow = textShadow;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getRadius() {
        return radius;
    }

    public int getPadding() {
        return padding;
    }

    public int getMargin() {
        return margin;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public String getBackground() {
        return background;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getTextShadow() {
        return textShadow;
    }

    public String getHintText() {
        return hintText;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }
}
