/*
 * Fixed list of body measurement kinds, from GROWTH through WEIGHT.
 */
package ru.sollenix.gymapplib.db.entity;

public enum StandartBodyParams {
	GROWTH,
	WAIST,
	BICEPS,
	CHEST,
	FOREARM,
	WRIST,
	NECK,
	HIP,
	BUTTOCKS,
	SHIN,
	WEIGHT
}
