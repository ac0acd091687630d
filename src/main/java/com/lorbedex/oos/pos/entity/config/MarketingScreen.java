package com.lorbedex.oos.pos.entity.config;

/**
 * Configuration data for the marketing screen.
 */
public class MarketingScreen {
}
