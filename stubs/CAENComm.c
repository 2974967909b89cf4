/* Stand-in for the native CAENComm library and the VME boards behind it: every function that
   caen.CAENComm binds, answering from up to eight simulated boards held in memory. */
#include <stdio.h>
#include <stdint.h>
#include <string.h>
#include <unistd.h>

#define RELEASE "stand-in 1.0"
#define MAX_BOARDS 8
#define SPACE 0x10000

enum { Success, VMEBusError = -1, InvalidParam = -4, InvalidLinkType = -5, InvalidHandler = -6,
       CommTimeout = -7, MaxDevicesError = -9, DeviceAlreadyOpen = -10 };

static const char *errors[] = { "Operation completed successfully", "VME bus error",
    "Communication error", "Unspecified error", "Invalid parameter", "Invalid link type",
    "Invalid device handler", "Communication timeout", "Unable to open the requested device",
    "Maximum number of devices exceeded", "The device is already opened",
    "Not supported function", "There are no boards controlled by that bridge",
    "Communication terminated by the device" };

static struct board { int open, type, link, conet, base, irq; uint8_t reg[SPACE]; } boards[MAX_BOARDS];

#define CHECK(h) if (h < 0 || h >= MAX_BOARDS || !boards[h].open) return InvalidHandler

int CAENComm_DecodeError(int error, char *string) {
    strcpy(string, error <= 0 && -error < (int) (sizeof errors / sizeof *errors) ? errors[-error] : "Unknown error");
    return Success;
}

int CAENComm_OpenDevice(int type, int link, int conet, int base, int *handle) {
    int h = -1;
    if (type < 0 || type > 5) return InvalidLinkType;
    for (int i = MAX_BOARDS - 1; i >= 0; i--) {
        struct board *b = &boards[i];
        if (!b->open) h = i;
        else if (b->type == type && b->link == link && b->conet == conet && b->base == base)
            return DeviceAlreadyOpen;
    }
    if (h < 0) return MaxDevicesError;
    boards[h] = (struct board) { 1, type, link, conet, base };
    *handle = h;
    return Success;
}

int CAENComm_CloseDevice(int h) {
    CHECK(h);
    boards[h].open = 0;
    return Success;
}

int CAENComm_SWRelease(char *value) {
    strcpy(value, RELEASE);
    return Success;
}

int CAENComm_Info(int h, int id, char *value) {
    CHECK(h);
    if (id < 0 || id > 5) return InvalidParam;
    if (id == 0) sprintf(value, "%d", boards[h].link);
    else if (id == 2) sprintf(value, "%d", boards[h].conet);
    else if (id == 5) sprintf(value, "%d", h);
    else strcpy(value, RELEASE);
    return Success;
}

static int cycle(int h, int a, void *data, int width, int write) {
    CHECK(h);
    if ((unsigned) a > SPACE - width) return VMEBusError;
    if (write) memcpy(boards[h].reg + a, data, width);
    else memcpy(data, boards[h].reg + a, width);
    return Success;
}

int CAENComm_Write32(int h, int a, int d) { return cycle(h, a, &d, 4, 1); }
int CAENComm_Write16(int h, int a, short d) { return cycle(h, a, &d, 2, 1); }
int CAENComm_Read32(int h, int a, int *d) { return cycle(h, a, d, 4, 0); }
int CAENComm_Read16(int h, int a, short *d) { return cycle(h, a, d, 2, 0); }

static int multi(int h, int *a, int n, char *d, int *e, int width, int write) {
    int status = Success;
    CHECK(h);
    for (int i = 0; i < n; i++)
        if ((e[i] = cycle(h, a[i], d + i * width, width, write))) status = VMEBusError;
    return status;
}

int CAENComm_MultiRead32(int h, int *a, int n, int *d, int *e) { return multi(h, a, n, (char *) d, e, 4, 0); }
int CAENComm_MultiRead16(int h, int *a, int n, short *d, int *e) { return multi(h, a, n, (char *) d, e, 2, 0); }
int CAENComm_MultiWrite32(int h, int *a, int n, int *d, int *e) { return multi(h, a, n, (char *) d, e, 4, 1); }
int CAENComm_MultiWrite16(int h, int *a, int n, short *d, int *e) { return multi(h, a, n, (char *) d, e, 2, 1); }

int CAENComm_BLTRead(int h, int a, int *d, int size, int *n) {
    CHECK(h);
    *n = 0;
    if ((unsigned) a >= SPACE) return VMEBusError;
    *n = size < SPACE - a ? size : SPACE - a;
    memcpy(d, boards[h].reg + a, *n);
    return Success;
}

int CAENComm_MBLTRead(int h, int a, int *d, int size, int *n) { return CAENComm_BLTRead(h, a, d, size, n); }

static uint32_t request(int h) {
    uint32_t r;
    memcpy(&r, boards[h].reg + SPACE - 4, 4);
    return r;
}

int CAENComm_IRQEnable(int h) { CHECK(h); boards[h].irq = 1; return Success; }
int CAENComm_IRQDisable(int h) { CHECK(h); boards[h].irq = 0; return Success; }

static int irq_wait(int h, int type, int link, int conet, int mask, int timeout, int *level) {
    for (int t = 0; ; t++) {
        for (int i = 0; i < MAX_BOARDS; i++) {
            struct board *b = &boards[i];
            int bits = b->open && b->irq && (h < 0 || i == h) && b->type == type && b->link == link
                && b->conet == conet ? request(i) & mask & 0xFF : 0;
            if (bits) {
                *level = bits & -bits;
                return Success;
            }
        }
        if (t >= timeout) return CommTimeout;
        usleep(1000);
    }
}

int CAENComm_IRQWait(int h, int timeout) {
    int level;
    CHECK(h);
    return irq_wait(h, boards[h].type, boards[h].link, boards[h].conet, 0xFF, timeout, &level);
}

int CAENComm_VMEIRQWait(int type, int link, int conet, char mask, int timeout, int *level) {
    return irq_wait(-1, type, link, conet, mask, timeout, level);
}

int CAENComm_VMEIRQCheck(int h, char *mask) {
    CHECK(h);
    *mask = request(h);
    return Success;
}

static int iack(int h, int level, int *vector, uint32_t bits) {
    CHECK(h);
    uint32_t r = request(h);
    if (!(r & 0xFF & level)) return VMEBusError;
    *vector = r >> 8 & bits;
    memset(boards[h].reg + SPACE - 4, 0, 4);
    return Success;
}

int CAENComm_VMEIACKCycle16(int h, int level, int *vector) { return iack(h, level, vector, 0xFFFF); }
int CAENComm_VMEIACKCycle32(int h, int level, int *vector) { return iack(h, level, vector, ~0u); }
int CAENComm_IACKCycle(int h, int level, int *vector) { return iack(h, level, vector, ~0u); }
