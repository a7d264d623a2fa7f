/*
 * Empty class with no fields or methods, holding no data.
 */
package ru.sollenix.gymapplib.service;

public class MetadataType {
}
