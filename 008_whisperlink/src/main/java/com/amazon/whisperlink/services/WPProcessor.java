package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;

import org.apache.thrift.TProcessor;

/**
 * Something a {@link WPServer} serves: a service or a callback.
 */
public interface WPProcessor {

    /**
     * @return the Thrift processor that runs calls arriving as bytes on this object
     */
    TProcessor createProcessor();

    /**
     * @return the object that implements the calls; callers of the own process use it directly
     */
    Object getProcessorImpl();

    /**
     * @return the description the processor is served under
     */
    Description getDescription();
}
