package com.ralbemex.data;

/**
 * EventBus event posted when a card was viewed or its collect state changed. It carries nothing;
 * the apply-card pages reload when they receive it.
 */
public class OpenCardEventData {
}
