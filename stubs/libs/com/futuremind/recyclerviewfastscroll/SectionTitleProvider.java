package com.futuremind.recyclerviewfastscroll;

/**
 * Stand-in for com.futuremind recyclerview-fast-scroll (not on Maven Central): the adapter names
 * the section at a position for the scroller's bubble.
 */
public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
