package com.ixvadex.ImageWorks;

/**
 * An image of an IImageList. No member of it is called.
 */
public interface IImage {
}
