package com.talrero.process.generator.util;

/**
 * A service of a process as the old Integration Server client looks it up by id.
 */
public class ProcessService {
}
