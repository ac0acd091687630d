package com.lorbedex.oos.pos.entity.config;

import com.lorbedex.oos.pos.entity.ScreenShowSlide;

import java.util.Collections;
import java.util.List;

public class ScreenShow {

    /**
     * Screen-show configuration.
     *
     * @param configTTL Config TTL.
     * @param slideTTL  Slide TTL.
     * @param position  Position enum.
     * @param size      Size.
     * @param slides    List of Slides.
     */
    public ScreenShow(final int configTTL,
                      final int slideTTL,
                      final Position position,
                      final String size,
                      final List<ScreenShowSlide> slides) {
        this.configTTL = configTTL;
        this.slideTTL = slideTTL;
        this.position = position;
        this.size = size;
        // This is a read-only view, not a copy. A null list throws here, and later changes to the
        // passed list still show through slides.
        this.slides = Collections.unmodifiableList(slides);
    }

    /**
     * Position enum.
     */
    public enum Position {
        TOP,
        RIGHT,
        BOTTOM,
        LEFT
    }

    public final int configTTL;
    public final int slideTTL;
    public final Position position;
    public final String size;
    public final List<ScreenShowSlide> slides;
}
