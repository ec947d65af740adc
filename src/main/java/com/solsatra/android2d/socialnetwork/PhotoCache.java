package com.solsatra.android2d.socialnetwork;

/**
 * The friends' photo cache of SocialNetwork_Facebook: the photos themselves are appended to the photo file by
 * PhotoSaveTask, and found there through the offset and length tables (photoOffsets, photoLengths).
 */
final class PhotoCache
{
}
