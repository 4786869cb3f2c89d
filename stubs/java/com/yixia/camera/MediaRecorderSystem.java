/*
 * Stand-in for the outside camera / encoder SDK (a device), written for this project.
 * Records and encodes exactly as MediaRecorderBase's stand-in does.
 */
package com.yixia.camera;

public class MediaRecorderSystem extends MediaRecorderBase {
}
