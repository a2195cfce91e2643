/*
 * Stand-in for the D800U reader's driver (the vendor's MasterRD and MasterCom libraries),
 * with one MIFARE One S50 (1K) card lying on the reader. Built as libMasterRD.so and
 * libMasterCom.so. Only the functions the programs call; each returns 0 on success.
 * The card lives in this library's memory for the life of the program.
 * C types follow JNA's mapping of D800UInteface: short 16-bit, byte 8-bit, long 64-bit,
 * char wchar_t. A byte[] is the caller's buffer: TagType takes 2 bytes, the lengths 1.
 */
#include <stdint.h>
#include <string.h>
#include <wchar.h>

#define BLOCKS 64
#define KEY_A 0x60
#define KEY_B 0x61

enum state { IDLE, READY, ACTIVE, HALT };

static const unsigned char uid[4] = {0x8A, 0x3C, 0x5E, 0x71};
static unsigned char card[BLOCKS][16];
static int loaded, port_open, antenna, state = IDLE, sector = -1;

static void load_card(void) {
    if (loaded) return;
    loaded = 1;
    memcpy(card[0], uid, 4);
    card[0][4] = uid[0] ^ uid[1] ^ uid[2] ^ uid[3];
    memcpy(card[0] + 5, "\x08\x04\x00NXP-S50", 10);
    for (int b = 3; b < BLOCKS; b += 4) {
        memset(card[b], 0xFF, 16);
        memcpy(card[b] + 6, "\xFF\x07\x80\x69", 4);
    }
}

int rf_init_com(int port, int64_t baud) {
    load_card();
    port_open = 1;
    return 0;
}

int rf_antenna_sta(int16_t dev, unsigned char on) {
    if (!port_open || on > 1) return 1;
    antenna = on;
    if (!on) { state = IDLE; sector = -1; }
    return 0;
}

int rf_init_type(int16_t dev, wchar_t type) {
    return port_open && type == L'A' ? 0 : 1;
}

int rf_request(int16_t dev, unsigned char mode, unsigned char *tagType) {
    if (!port_open || !antenna) return 1;
    if (mode != 0x52 && !(mode == 0x26 && state != HALT)) return 1;
    state = READY;
    sector = -1;
    tagType[0] = 0x04; /* S50: 0x0004, low byte first */
    tagType[1] = 0x00;
    return 0;
}

int rf_anticoll(int16_t dev, unsigned char bits, unsigned char *pSnr, unsigned char *len) {
    if (!port_open || !antenna || state != READY) return 1;
    memcpy(pSnr, uid, 4);
    *len = 4;
    return 0;
}

int rf_select(int16_t dev, const unsigned char *pSnr, unsigned char bcnt, unsigned char *size) {
    if (!port_open || !antenna || state != READY || memcmp(pSnr, uid, 4) != 0) return 1;
    state = ACTIVE;
    *size = 0x08; /* SAK of an S50 */
    return 0;
}

int rf_M1_authentication2(int16_t dev, unsigned char mode, unsigned char block, const unsigned char *key) {
    sector = -1;
    if (!port_open || !antenna || state != ACTIVE || block >= BLOCKS) return 1;
    const unsigned char *trailer = card[block / 4 * 4 + 3];
    if (mode == KEY_A && memcmp(key, trailer, 6) == 0) sector = block / 4;
    if (mode == KEY_B && memcmp(key, trailer + 10, 6) == 0) sector = block / 4;
    return sector < 0;
}

static int authenticated(unsigned char block) {
    return port_open && antenna && state == ACTIVE && block < BLOCKS && block / 4 == sector;
}

int rf_M1_read(int16_t dev, unsigned char block, unsigned char *pData, unsigned char *len) {
    if (!authenticated(block)) return 1;
    memcpy(pData, card[block], 16);
    *len = 16;
    return 0;
}

int rf_M1_write(int16_t dev, unsigned char block, const unsigned char *pData) {
    if (!authenticated(block) || block == 0) return 1;
    memcpy(card[block], pData, 16);
    return 0;
}

int rf_halt(int16_t dev) {
    if (!port_open || state != ACTIVE) return 1;
    state = HALT;
    sector = -1;
    return 0;
}
