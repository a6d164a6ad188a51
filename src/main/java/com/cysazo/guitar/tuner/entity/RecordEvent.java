package com.cysazo.guitar.tuner.entity;

/**
 * Posted (sticky) once the microphone may be used; TunerFragment then starts listening.
 */
public class RecordEvent {
}
