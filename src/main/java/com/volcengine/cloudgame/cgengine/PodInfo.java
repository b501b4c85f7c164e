package com.volcengine.cloudgame.cgengine;

/**
 * The pod a streaming engine is created for. StreamingEngine only checks that one is given.
 */
public class PodInfo {
}
