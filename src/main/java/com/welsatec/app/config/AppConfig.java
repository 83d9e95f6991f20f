package com.welsatec.app.config;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletResponse;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * The program's own settings: the address it is reached at and its schema version.
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "app")
public class AppConfig {

    /** Public address of this program, e.g. https://dorm.example.edu (no trailing slash). */
    private String host;

    /** Schema version that VersionInitializer brings the database to. */
    private String version;

    /** Redirects the browser to a page of this program. */
    public void sendRedirect(String path, HttpServletResponse response) {
        try {
            // Host and path are joined as they are: a host with no trailing slash and a path
            // starting with "/" give exactly one slash between them.
            response.sendRedirect(host + path);
        } catch (IOException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
